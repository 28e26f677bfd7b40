#!/bin/sh
# Stops what start.sh started, by PID: the node process of server.js, then the PostgreSQL cluster.
cd "$(dirname "$0")"
RUN=${RUN_DIR:-$PWD/run}
PGDATA=${BACKEND_PGDATA:-/tmp/coupleSelfie-pg-$(echo "$PWD" | cksum | cut -d' ' -f1)}
PGBIN=${PGBIN:-$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)}
as_pg() { (cd / && if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi); }

pid=$(cat "$RUN/node.pid" 2>/dev/null || true)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
    kill "$pid"
    i=0
    while kill -0 "$pid" 2>/dev/null && [ $i -lt 50 ]; do sleep 0.2; i=$((i + 1)); done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "stopped node (pid $pid)"
fi
rm -f "$RUN/node.pid" "$RUN/ready"
if [ -f "$PGDATA/postmaster.pid" ]; then
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null && echo "stopped postgres ($PGDATA)"
fi
exit 0
