#!/bin/sh
# $1 = target dir, $2 = android-all jar, $3 = folder of compile-time stand-ins (stubs/compile).
# Kotlin 1.7 reading the JDK as modules refuses members that the JDK maps into the kotlin package
# (Throwable.printStackTrace and the like), so the Kotlin compiler gets java.base as a plain class
# jar in a JDK 8 layout (-jdk-home), together with the compile-time stand-ins that must come before
# android-all. javac and the tests use the real JDK and android-all.
set -e
J="$1/jdk-classes"
[ -f "$J/jre/lib/rt.jar" ] && exit 0
rm -rf "$J/x"; mkdir -p "$J/jre/lib"
"$JAVA_HOME/bin/jimage" extract --dir "$J/x" --include 'regex:/java\.base/.*' "$JAVA_HOME/lib/modules"
rm -f "$J/x/java.base/module-info.class"
"$JAVA_HOME/bin/javac" -nowarn -source 8 -target 8 -cp "$2" -d "$J/x/java.base" $(find "$3" -name '*.java')
jar cf "$J/jre/lib/rt.jar" -C "$J/x/java.base" .
rm -rf "$J/x"
