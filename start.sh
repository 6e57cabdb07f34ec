#!/usr/bin/env bash
# Starts the weather and update server stand-in (stubs/WeatherServer.java) and the MIDlet FW in
# MicroEmulator, its HTTP pointed at the stand-in through a proxy setting. Without a display it
# starts Xvfb first (apt-get install xvfb).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/fw-1.0.jar:$(cat target/classpath.txt)"
PORT="${WEATHER_PORT:-8089}"
java -Djava.awt.headless=true -cp "$CP" WeatherServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
if [ -z "${DISPLAY:-}" ]; then
    Xvfb :99 -screen 0 800x600x24 >/dev/null 2>&1 &
    trap 'kill $SERVER 2>/dev/null; kill %2 2>/dev/null' EXIT
    export DISPLAY=:99
    sleep 1
fi
java -Dfile.encoding=ISO-8859-1 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.Main \
    --resizableDevice 240 320 --appclassloader system --impl org.microemu.cldc.file.FileSystem FW
