# Starts and stops the stand-in server (stubserver.StubServer) in its own process; sourced by test.sh and start.sh.
STUB_DATA="$PWD/stubs/target/server-data"

start_stub_server() {
    rm -rf "$STUB_DATA"
    mkdir -p "$STUB_DATA"
    java -cp stubs/target/classes stubserver.StubServer stubs/target/server.jks "$STUB_DATA" \
        > stubs/target/server.log 2>&1 &
    STUB_PID=$!
    for _ in $(seq 1 100); do
        grep -q 'stub server ready' stubs/target/server.log 2>/dev/null && return 0
        kill -0 "$STUB_PID" 2>/dev/null || break
        sleep 0.1
    done
    cat stubs/target/server.log >&2
    echo "the stand-in server did not start" >&2
    return 1
}

stop_stub_server() {
    [ -n "${STUB_PID:-}" ] && kill "$STUB_PID" 2>/dev/null || true
}
