#!/usr/bin/env bash
# Builds the mod with its host stand-in, then starts the example session: commands come on standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B install -DskipTests >&2
exec java -cp "example/target/classes:$(cat example/target/classpath.txt)" example.Session "$@"
