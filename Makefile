JDK := $(dir $(realpath $(shell which javac)))..
J := --limit-modules java.se --add-exports java.base/sun.security.x509=ALL-UNNAMED \
	--add-exports java.base/sun.security.util=ALL-UNNAMED --add-exports java.base/jdk.internal.event=ALL-UNNAMED
LOG = warn
RUN = java $(J) -Djfr.log=$(LOG) -agentpath:target/libjfrvm.so -cp target/classes:target/test

build:
	javac $(J) -d target/classes $(shell find src/main/java stubs -name '*.java')
	gcc -shared -fPIC -I$(JDK)/include -I$(JDK)/include/linux stubs/jfrvm.c -o target/libjfrvm.so

test: build
	javac $(J) -cp target/classes -d target/test $(shell find src/test/java -name '*.java')
	$(RUN) oracle.jrockit.jfr.VMJFRTest

run: build
	$(RUN) -version

.PHONY: build test run
