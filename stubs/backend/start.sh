#!/bin/sh
# Starts the local backend on 127.0.0.1: a PostgreSQL cluster of its own (fresh each start) and the
# Parse Server of server.js, which seeds AppXML from data/. Stop it with stop.sh.
set -e
cd "$(dirname "$0")"
RUN=${RUN_DIR:-$PWD/run}
PGDATA=${BACKEND_PGDATA:-/tmp/coupleSelfie-pg-$(echo "$PWD" | cksum | cut -d' ' -f1)}
PGPORT=${BACKEND_PGPORT:-5433}
PGBIN=${PGBIN:-$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)}
as_pg() { (cd / && if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi); }

pid=$(cat "$RUN/node.pid" 2>/dev/null || true)
if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null && grep -q server.js "/proc/$pid/cmdline"; then
    echo "backend already running (pid $pid)"
    exit 0
fi
[ -d node_modules ] || npm ci --ignore-scripts --no-audit --no-fund
mkdir -p "$RUN"
rm -f "$RUN/ready" "$RUN/node.pid"
rm -rf "$RUN/files"

if [ -f "$PGDATA/postmaster.pid" ]; then
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null || true
fi
rm -rf "$PGDATA"
mkdir -p "$PGDATA"
[ "$(id -u)" = 0 ] && chown postgres: "$PGDATA"
as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust >/dev/null
printf "listen_addresses = '127.0.0.1'\nport = %s\nunix_socket_directories = '%s'\n" "$PGPORT" "$PGDATA" >> "$PGDATA/postgresql.conf"
as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/server.log" -w start >/dev/null
as_pg "$PGBIN/psql" -q -h 127.0.0.1 -p "$PGPORT" -U postgres -c "CREATE ROLE parse LOGIN" -c "CREATE DATABASE parse OWNER parse"

PARSE_SERVER_LOGS_FOLDER=null DATABASE_URI="postgres://parse@127.0.0.1:$PGPORT/parse" RUN_DIR="$RUN" \
    nohup node server.js > "$RUN/server.log" 2>&1 &
echo $! > "$RUN/node.pid"
i=0
while [ ! -f "$RUN/ready" ]; do
    i=$((i + 1))
    if [ $i -gt 120 ] || ! kill -0 "$(cat "$RUN/node.pid")" 2>/dev/null; then
        tail -n 20 "$RUN/server.log"
        echo "backend did not start" >&2
        sh ./stop.sh
        exit 1
    fi
    sleep 0.5
done
echo "backend ready: http://127.0.0.1:${PARSE_PORT:-1337}/parse (node pid $(cat "$RUN/node.pid"), postgres on port $PGPORT)"
