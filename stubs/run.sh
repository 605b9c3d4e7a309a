#!/bin/sh
# The app's start: builds the project if needed, starts the push server stand-in, then runs the
# device (com.obbetia.stub.device.DeviceRun: the app on Robolectric, with the HTTP(S) stand-in in
# its process) inside the project's namespace until Ctrl-C or for SECONDS seconds, and stops the
# push server at the end.
# Usage: sh stubs/run.sh [SECONDS]   (as root; TVPIE_NS names another namespace)
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
if [ ! -f "$T/cp.txt" ] || [ -n "$(find pom.xml src stubs -newer "$T/cp.txt" | head -n 1)" ]; then
    mvn -B -o -q test-compile dependency:build-classpath -Dmdep.outputFile="$T/cp.txt" -Dmdep.includeScope=test
    touch "$T/cp.txt"
fi
CP=$T/test-classes:$T/classes:$(cat "$T/cp.txt"):$T/aar/monitor/classes.jar:$T/aar/idling/classes.jar

sh stubs/netns.sh true   # makes the namespace once, before the two below enter it
sh stubs/netns.sh java -cp "$CP" com.obbetia.stub.push.PushServer </dev/null &
PUSH=$!
trap 'kill $PUSH 2>/dev/null' EXIT
trap 'exit 130' INT TERM

sh stubs/netns.sh java -cp "$CP" \
    -Drobolectric.usePreinstrumentedJars=false \
    -Dmaven.repo.local="${MAVEN_REPO_LOCAL:-$HOME/.m2/repository}" \
    -Djdk.net.hosts.file="$PWD/stubs/hosts" \
    -Djavax.net.ssl.trustStore="$T/stub-tls/trust.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -Djavax.net.ssl.trustStoreType=PKCS12 \
    -Dtvpie.crash.server=127.0.0.1 \
    -Dtvpie.stub.tls="$T/stub-tls" \
    -Dtvpie.stub.update="$T/native:$T/update:$PWD/stubs/update" \
    -Dtvpie.device.key="$T/device-key/device.p12" \
    -Dtvpie.device.data="$T/device-data" \
    -Dtvpie.stub.catalogue="$PWD/stubs/catalogue.json" \
    -Dvideoparse.lib="$T/native/libvideoparse.so" \
    com.obbetia.stub.device.DeviceRun "$@"
