#!/bin/bash
# Starts the replacement server (server/Server.java) on 127.0.0.1:443 in the background. It first
# makes, in stubs/run/, the key store that serves as the server's certificate and as the trust
# store the test JVM is given (pom.xml's argLine). Its pid goes to stubs/run/server.pid.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p run
if [ ! -f run/stubs.p12 ]; then
  keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=query.yahooapis.com" \
    -ext "SAN=dns:query.yahooapis.com,dns:api.flickr.com,dns:live.staticflickr.com" \
    -keystore run/stubs.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
if [ -f run/server.pid ] && kill -0 "$(cat run/server.pid)" 2>/dev/null; then
  exit 0
fi
java -Djava.awt.headless=true server/Server.java run/stubs.p12 changeit > run/server.log 2>&1 &
echo $! > run/server.pid
for _ in $(seq 1 60); do
  grep -q "replacement server" run/server.log 2>/dev/null && exit 0
  kill -0 "$(cat run/server.pid)" 2>/dev/null || break
  sleep 0.5
done
cat run/server.log >&2
exit 1
