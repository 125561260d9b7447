#!/usr/bin/env bash
# Builds the recorder agent war and runs it in a Tomcat 9 unpacked under target/ra.
#   ./ra.sh start [VERSION]    build, install Tomcat if needed, deploy ROOT##VERSION (default 1), start
#   ./ra.sh deploy VERSION     build and deploy ROOT##VERSION beside the running versions
#   ./ra.sh stop               stop Tomcat and wait for its process to end
# The agent home is target/ra (its work dir: database, key and trust stores); Tomcat is its
# apache-tomcat-* folder; the agent's own bin/restart.sh, if any, is looked for in target/ra/bin.
set -euo pipefail
cd "$(dirname "$0")"
TOMCAT_VERSION=9.0.98
AGENT_HOME=${RA_HOME:-$PWD/target/ra}
CATALINA_HOME=$AGENT_HOME/apache-tomcat-$TOMCAT_VERSION
export CATALINA_HOME CATALINA_BASE=$CATALINA_HOME CATALINA_PID=$AGENT_HOME/tomcat.pid

build() {
  [ -n "${RA_SKIP_BUILD:-}" ] && [ -f target/ROOT.war ] && return
  mvn -q -B package -DskipTests
}

install_tomcat() {
  [ -d "$CATALINA_HOME" ] && return
  mvn -q -B dependency:copy -Dartifact=org.apache.tomcat:tomcat:$TOMCAT_VERSION:tar.gz -DoutputDirectory="$AGENT_HOME"
  tar -xzf "$AGENT_HOME/tomcat-$TOMCAT_VERSION.tar.gz" -C "$AGENT_HOME" && rm "$AGENT_HOME/tomcat-$TOMCAT_VERSION.tar.gz"
  rm -rf "$CATALINA_HOME"/webapps/{ROOT,docs,examples,host-manager}
  # HTTP on the RA port, shutdown port 10105, an AJP connector on 8009 (the app removes it at start)
  sed -i -e 's/port="8080"/port="10106" bindOnInit="false"/' -e 's/port="8005"/port="10105"/' \
    -e 's|</Service>|  <Connector protocol="AJP/1.3" address="127.0.0.1" port="8009" secretRequired="false" />\n  </Service>|' \
    "$CATALINA_HOME/conf/server.xml"
  # The manager is guarded by the app's ManagerValve, not by its own address valve
  sed -i '/RemoteAddrValve/,/\/>/d' "$CATALINA_HOME/webapps/manager/META-INF/context.xml"
  cat > "$CATALINA_HOME/conf/tomcat-users.xml" <<EOF
<?xml version="1.0" encoding="UTF-8"?>
<tomcat-users xmlns="http://tomcat.apache.org/xml" version="1.0">
  <user username="ra-manager" password="$(head -c 24 /dev/urandom | base64 | tr -d '/+=')" roles="manager-script"/>
</tomcat-users>
EOF
  cat > "$CATALINA_HOME/bin/setenv.sh" <<'EOF'
CATALINA_OPTS="$CATALINA_OPTS --add-exports java.base/sun.security.x509=ALL-UNNAMED --add-exports java.base/sun.security.util=ALL-UNNAMED --add-exports java.base/sun.security.validator=ALL-UNNAMED --add-exports java.base/sun.security.provider.certpath=ALL-UNNAMED --add-opens java.base/java.net=ALL-UNNAMED --add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.lang=ALL-UNNAMED"
EOF
}

deploy() {
  if [ -n "${RA_TEST_CLASSES:-}" ]; then # tests only: their classes join the webapp's WEB-INF/classes
    mkdir -p "$CATALINA_HOME/conf/Catalina/localhost"
    printf '<Context><Resources><PostResources className="org.apache.catalina.webresources.DirResourceSet" base="%s" webAppMount="/WEB-INF/classes"/></Resources></Context>\n' \
      "$(cd "$RA_TEST_CLASSES" && pwd)" > "$CATALINA_HOME/conf/Catalina/localhost/ROOT##$1.xml"
  fi
  cp target/ROOT.war "$CATALINA_HOME/webapps/ROOT.war.tmp"
  mv "$CATALINA_HOME/webapps/ROOT.war.tmp" "$CATALINA_HOME/webapps/ROOT##$1.war"
}

wait_up() {
  for _ in $(seq 1 120); do
    curl -sfkL "http://127.0.0.1:10106/SelfTest.jsp" | grep -q "Success RA" && { echo "RA is up on http://127.0.0.1:10106"; return 0; }
    sleep 1
  done
  echo "RA did not answer /SelfTest.jsp; see $CATALINA_HOME/logs" >&2
  return 1
}

case "${1:-}" in
  start)
    if (exec 3<>/dev/tcp/127.0.0.1/10106) 2>/dev/null; then echo "port 10106 is in use" >&2; exit 1; fi
    build
    install_tomcat
    deploy "${2:-1}"
    (cd "$CATALINA_HOME/bin" && ./startup.sh >/dev/null) # the app finds ../webapps from its working dir
    wait_up ;;
  deploy)
    [ -n "${2:-}" ] || { echo "usage: $0 deploy VERSION" >&2; exit 2; }
    build
    deploy "$2" ;;
  stop)
    [ -f "$CATALINA_PID" ] || { echo "not running"; exit 0; }
    "$CATALINA_HOME/bin/shutdown.sh" 60 -force >/dev/null 2>&1 || true
    rm -f "$CATALINA_PID"
    echo "stopped" ;;
  *)
    echo "usage: $0 start [VERSION] | deploy VERSION | stop" >&2; exit 2 ;;
esac
