#!/bin/bash
# Starts the program from the repository root, its working directory (Data/, DemoProject/).
# Build first: mvn -B -DskipTests compile. Without a display: xvfb-run -a ./start.sh
cd "$(dirname "$0")"
MAIN_CLASS=$(cd 001_mv/src/main/java && ls com/braderen/mv/app/*.java | sed 's/\.java$//; s|/|.|g')
exec java --add-exports java.desktop/sun.awt=ALL-UNNAMED -Djava.library.path=/usr/lib/jni \
	-cp "target/classes:$(cat target/classpath.txt)" "$MAIN_CLASS" "$@"
