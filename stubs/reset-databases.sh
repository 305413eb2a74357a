#!/usr/bin/env bash
# Creates the two stand-in databases afresh on the local PostgreSQL: ems (collection) from
# collection.sql and itsm (storage) from storage.sql.
set -eu
export PGOPTIONS="-c client_min_messages=warning"
cd "$(dirname "$0")"
for db in ems itsm; do
    psql -q -h 127.0.0.1 -U postgres -v ON_ERROR_STOP=1 \
        -c "DROP DATABASE IF EXISTS $db WITH (FORCE)" -c "CREATE DATABASE $db"
done
psql -q -h 127.0.0.1 -U postgres -v ON_ERROR_STOP=1 -d ems -f collection.sql
psql -q -h 127.0.0.1 -U postgres -v ON_ERROR_STOP=1 -d itsm -f storage.sql
