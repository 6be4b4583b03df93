#!/usr/bin/env bash
# The start: builds the app, starts the stand-in server, runs the installed app under Robolectric
# (app/src/test/java/com/chestnutwy/start/Start.java) and hands it this terminal's input as commands:
#   tap ID | type ID TEXT | swipe ID left|right | back | shake | wait MS | shot FILE | quit
set -euo pipefail
cd "$(dirname "$0")"
exec 3<&0 </dev/null   # the build leaves the commands on the standard input to the app
mvn -q install -N
mvn -q install -pl support,stubs -DskipTests
mvn -q install -DskipTests
mvn -q dependency:build-classpath -pl app -DincludeScope=test -DexcludeArtifactIds=union \
    -Dmdep.outputFile=target-classpath.txt
cp="app/target/test-classes:$(cat app/target-classpath.txt):support/target/monitor/classes.jar"
rm -f app/target-classpath.txt
args=$(mvn -q help:evaluate -pl app -Dexpression=app.jvm.args -DforceStdout | sed "s/\x1b\[[0-9;]*m//g")
. stubs/server.sh
start_stub_server
trap stop_stub_server EXIT
# shellcheck disable=SC2086
java -Xmx3g $args -cp "$cp" org.junit.runner.JUnitCore com.chestnutwy.start.Start <&3
