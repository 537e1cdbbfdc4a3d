#!/usr/bin/env bash
# Starts the GCM and APNs stand-in (stubs/java/com/zaltelio/standin/GatewayStandIn.java) in the background unless it already listens, after making its keys with keytool once.
# The folder, port and passwords below must match the gateways sections of batch.properties and test.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
DIR=/tmp/pushbatch/gateways PORT=8443 PASS=changeit
mkdir -p "$DIR"
if [ ! -f "$DIR/truststore.p12" ]; then
	rm -f "$DIR/standin.p12" "$DIR/standin.crt" "$DIR/tmp-trust.p12" "$DIR/apns-client.p12"
	# the stand-in's own key, for GCM's host name (javapns trusts any server)
	keytool -genkeypair -keystore "$DIR/standin.p12" -storetype PKCS12 -storepass $PASS -alias standin -keyalg RSA \
		-validity 3650 -dname CN=gateway-stand-in -ext SAN=dns:gcm-http.googleapis.com,dns:localhost
	keytool -exportcert -keystore "$DIR/standin.p12" -storepass $PASS -alias standin -file "$DIR/standin.crt"
	# the trust store: the JDK's CA certificates (Maven's own downloads still need them) and the stand-in's
	cacerts="$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')/lib/security/cacerts"
	keytool -importkeystore -srckeystore "$cacerts" -srcstorepass changeit -destkeystore "$DIR/tmp-trust.p12" \
		-deststoretype PKCS12 -deststorepass $PASS -noprompt >/dev/null 2>&1
	keytool -importcert -keystore "$DIR/tmp-trust.p12" -storepass $PASS -alias gateway-stand-in -file "$DIR/standin.crt" -noprompt
	# a throw-away APNs client certificate for the iOS apps (password: gateways.apns.client.password)
	keytool -genkeypair -keystore "$DIR/apns-client.p12" -storetype PKCS12 -storepass standin -alias app -keyalg RSA \
		-validity 3650 -dname CN=stand-in-apns-client
	mv "$DIR/tmp-trust.p12" "$DIR/truststore.p12"
fi
if ! (exec 3<>/dev/tcp/localhost/$PORT) 2>/dev/null; then
	nohup java stubs/java/com/zaltelio/standin/GatewayStandIn.java </dev/null >>"$DIR/standin.log" 2>&1 &
	echo $! >"$DIR/standin.pid"
	for i in $(seq 60); do (exec 3<>/dev/tcp/localhost/$PORT) 2>/dev/null && break; sleep 1; done
fi
