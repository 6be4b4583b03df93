#!/usr/bin/env bash
# Builds every module, starts the stand-in server, runs all the tests, then stops the server.
# Extra arguments go to the Maven run of the tests (for instance -pl 001_com -Dtest=SomeTest).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q install -N
mvn -q install -pl support,stubs -DskipTests
. stubs/server.sh
start_stub_server
trap stop_stub_server EXIT
mvn install "$@"
