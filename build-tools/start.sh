#!/usr/bin/env bash
# Starts the app with Robolectric as its Android host: brings up the download server stand-in,
# launches StartActivity as Android's launcher would, and prints the first screen it opens.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build-tools/install-tools.sh
bash stubs/server/start.sh
trap 'bash stubs/server/stop.sh' EXIT
mvn -B -q test-compile exec:java@launch
