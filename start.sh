#!/bin/sh
# Builds, then runs the app from its launcher under Robolectric against the PBX server stand-in
# (stubs/seed.json), printing each screen and writing its PNG to target/screens/ (StartApp).
# Logging in: ./start.sh -Dstart.user=anna.berg@example.com -Dstart.password=Spring-2024
cd "$(dirname "$0")" && rm -rf target/screens && exec mvn -q test -Dtest=StartApp "$@"
