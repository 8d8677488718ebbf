#!/usr/bin/env bash
# TLS files for the publisher stand-in server (stubs/server), made under target/stub-tls/:
#   server.p12      key store of the server (PKCS12), certificate for the hosts below
#   server.crt      its certificate
#   truststore.p12  a trust store holding only that certificate
#   hosts           a hosts file sending those names to 127.0.0.1
# A JVM that reads the app's URLs from the stand-in runs with
#   -Djdk.net.hosts.file=target/stub-tls/hosts -Djavax.net.ssl.trustStore=target/stub-tls/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=stubtls
# Idempotent: kept as they are unless missing or made for another host list.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=target/stub-tls
pass=stubtls    # PublisherServer.TLS_PASSWORD
# the hosts the app fetches from: the publisher's server and YouTube's feed host
names="publisher.example www.youtube.com"
san="dns:localhost,ip:127.0.0.1"
for n in $names; do san="$san,dns:$n"; done
mkdir -p "$dir"
if [ ! -f "$dir/truststore.p12" ] || [ "$(cat "$dir/san" 2>/dev/null)" != "$san" ]; then
    rm -f "$dir/server.p12" "$dir/server.crt" "$dir/truststore.p12"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=publisher.example" -ext "san=$san" \
        -keystore "$dir/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
    keytool -exportcert -rfc -alias stub -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.crt"
    keytool -importcert -noprompt -alias stub -file "$dir/server.crt" \
        -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass "$pass"
    echo "$san" > "$dir/san"
fi
# jdk.net.hosts.file replaces name lookup entirely: list localhost and this machine's name too
# the stand-in's loopback address (stub.ip in the pom): runs side by side can each take one
ip=${1:-127.0.0.1}
hosts="127.0.0.1 localhost $(hostname 2>/dev/null || true)
::1 localhost"
for n in $names; do hosts="$hosts
$ip $n"; done
[ "$(cat "$dir/hosts" 2>/dev/null)" = "$hosts" ] || echo "$hosts" > "$dir/hosts"
