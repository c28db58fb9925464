#!/usr/bin/env bash
# Starts the app's backend on this machine: a PostgreSQL cluster and Parse Server 9 on
# http://127.0.0.1:1337/parse (appId YOUR_PARSE_APPLICATION_ID, clientKey YOUR_PARSE_CLIENT_KEY),
# then creates the classes of schema.json with the master key. Safe to run again: what already
# runs is left as it is.
# Usage: server/start.sh          Data and logs: $CVIBE_BACKEND_DIR (default /tmp/cvibe-backend)
# Stop:  kill $(cat $DIR/parse-server.pid); runuser -u postgres -- $PGBIN/pg_ctl -D $DIR/pg/data stop
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${CVIBE_BACKEND_DIR:-/tmp/cvibe-backend}; mkdir -p "$DIR"; DIR=$(cd "$DIR" && pwd)
PGPORT=${PGPORT:-5433}; PORT=1337; MK=${PARSE_MASTER_KEY:-devMasterKey}
APP=YOUR_PARSE_APPLICATION_ID; CK=YOUR_PARSE_CLIENT_KEY; URL=http://127.0.0.1:$PORT/parse
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

mkdir -p "$DIR/pg"; if [ "$(id -u)" = 0 ]; then chown postgres: "$DIR/pg"; fi
[ -f "$DIR/pg/data/PG_VERSION" ] || as_pg "$PGBIN/initdb" -D "$DIR/pg/data" -U postgres -A trust -E UTF8 --locale=C.UTF-8 >/dev/null
as_pg "$PGBIN/pg_ctl" -D "$DIR/pg/data" status >/dev/null || as_pg "$PGBIN/pg_ctl" -D "$DIR/pg/data" -l "$DIR/pg/postgres.log" -w \
  -o "-p $PGPORT -k $DIR/pg -c listen_addresses=127.0.0.1" start >/dev/null
PSQL="psql -h 127.0.0.1 -p $PGPORT -U postgres -v ON_ERROR_STOP=1 -qtA"
[ -n "$($PSQL -c "select 1 from pg_database where datname='parse'")" ] || { $PSQL -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"; $PSQL -c "CREATE DATABASE parse OWNER parse"; }

[ -d "$HERE/node_modules/parse-server" ] || (cd "$HERE" && npm ci --no-audit --no-fund)
if ! curl -sf "$URL/health" >/dev/null; then
  cd "$DIR"
  nohup "$HERE/node_modules/.bin/parse-server" --appId "$APP" --clientKey "$CK" --masterKey "$MK" --mountPath /parse \
    --port "$PORT" --host 127.0.0.1 --serverURL "$URL" --databaseURI "postgres://parse:parse@127.0.0.1:$PGPORT/parse" \
    --logsFolder "$DIR/logs" >"$DIR/parse-server.out" 2>&1 &
  echo $! >"$DIR/parse-server.pid"
fi
for i in $(seq 1 120); do curl -sf "$URL/health" >/dev/null && break; sleep 0.5; done
curl -sf "$URL/health" >/dev/null || { echo "parse-server did not come up; see $DIR/parse-server.out" >&2; exit 1; }

# One class at a time from schema.json; a class that already exists answers with an error, which is fine.
for class in Channel Video; do
  fields=$(node -e "console.log(JSON.stringify(require('$HERE/schema.json')['$class']))")
  curl -s -o /dev/null -H "X-Parse-Application-Id: $APP" -H "X-Parse-Master-Key: $MK" -H 'Content-Type: application/json' \
    -X POST "$URL/schemas/$class" -d "{\"fields\":$fields}"
done
echo "Parse Server up: $URL (appId $APP, clientKey $CK, masterKey $MK)"
