#!/usr/bin/env bash
# Starts the user console (stubs/UserConsole.java): one MSN user, against the MSN stand-in.
# Usage: stubs/console.sh EMAIL PASSWORD CONTACT
cd "$(dirname "$0")/.."
exec java -Dmsn.server=127.0.0.1 -Dmsn.passport=127.0.0.1:8443 \
    -Djavax.net.ssl.trustStore=target/passport.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -cp "target/classes:target/test-classes:target/dependency/*" com.alsara.msn.UserConsole "$@" 2> target/console.log
