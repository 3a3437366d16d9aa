#!/usr/bin/env bash
# Stand-in for the ASV database: installs PostgreSQL from Debian's packages where it is
# missing, starts it, creates the role and database asv (password asv) on localhost and
# loads asv-db.sql, ASV's tables as far as the program queries them. It can be run again.
set -euo pipefail
cd "$(dirname "$0")"
sudo=""; [ "$(id -u)" = 0 ] || sudo="sudo"
if ! command -v pg_lsclusters >/dev/null; then
    $sudo apt-get update -qq
    DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq postgresql >/dev/null
fi
if [ -z "$(pg_lsclusters -h)" ]; then
    $sudo pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -n 1)" main
fi
read -r version cluster _ status _ < <(pg_lsclusters -h | head -n 1)
[ "$status" = online ] || $sudo pg_ctlcluster "$version" "$cluster" start
as_postgres() { if [ -z "$sudo" ]; then runuser -u postgres -- "$@"; else sudo -u postgres "$@"; fi; }
as_postgres psql -qtAc "SELECT 1 FROM pg_roles WHERE rolname = 'asv'" | grep -q 1 \
    || as_postgres psql -qc "CREATE ROLE asv LOGIN PASSWORD 'asv'"
as_postgres psql -qtAc "SELECT 1 FROM pg_database WHERE datname = 'asv'" | grep -q 1 \
    || as_postgres createdb -O asv asv
PGPASSWORD=asv PGOPTIONS=--client-min-messages=warning psql -h localhost -U asv -d asv -q -v ON_ERROR_STOP=1 -f asv-db.sql
echo "ASV stand-in database ready: jdbc:postgresql://localhost:5432/asv (asv/asv)"
