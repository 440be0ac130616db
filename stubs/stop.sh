#!/bin/bash
# Stops the replacement server that start.sh started.
cd "$(dirname "$0")"
if [ -f run/server.pid ]; then
  kill "$(cat run/server.pid)" 2>/dev/null || true
  rm -f run/server.pid
fi
