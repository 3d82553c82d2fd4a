#!/usr/bin/env bash
# Starts the MSN stand-in and the robot in the background, then the live-help stand-in in the
# foreground: type frames into it. Arguments go on to the robot (-botname=... -botpassword=...).
# Logs: target/msn-standin.log and target/robot.log.
set -e
cd "$(dirname "$0")/.."
mvn -q test-compile
CP="target/classes:target/test-classes:target/dependency/*"
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$CP" stubs.MsnServers stubs/accounts.txt 8443 target/passport.p12 > target/msn-standin.log 2>&1 &
(
    until (echo > /dev/tcp/127.0.0.1/8969) 2>/dev/null && (echo > /dev/tcp/127.0.0.1/8443) 2>/dev/null; do
        sleep 0.2
    done
    exec java -Dmsn.server=127.0.0.1 -Dmsn.passport=127.0.0.1:8443 \
        -Djavax.net.ssl.trustStore=target/passport.p12 -Djavax.net.ssl.trustStorePassword=changeit \
        -cp "$CP" com.alsara.msn.Robot "$@" > target/robot.log 2>&1
) &
java -cp "$CP" stubs.LiveHelpServer 8969
