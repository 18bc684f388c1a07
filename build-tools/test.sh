#!/usr/bin/env bash
# Installs what the machine needs, starts the download server stand-in, builds and runs the tests
# under Robolectric, and stops the server again.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build-tools/install-tools.sh
bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
mvn -B test "$@"
