#!/usr/bin/env bash
# 앱 시작 : Robolectric (호스트) 위에서 MainActivity 를 띄우고, 표준 입력 한 줄마다 브릿지를 부른다 (README 참고)
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=target/stub.p12 -Djavax.net.ssl.trustStorePassword=stubpass \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath):target/aar/classes.jar" com.selronix.hunting.start.Start
