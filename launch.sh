#!/usr/bin/env bash
# Starts the Eclipse OSGi runtime with every bundle of a plugins folder and runs one application.
# usage: bash launch.sh PLUGINS_DIR APPLICATION_ID WORKSPACE_DIR [JAVA_OPTIONS...]
set -euo pipefail
plugins=$(cd "$1" && pwd)
application=$2
mkdir -p "$3"
workspace=$(cd "$3" && pwd)
shift 3
configuration="$workspace.configuration"
mkdir -p "$configuration"
osgi=$(ls "$plugins"/org.eclipse.osgi-[0-9]*.jar)
bundles=""
for jar in "$plugins"/*.jar; do
  [ "$jar" = "$osgi" ] && continue
  case "$(basename "$jar")" in
    org.apache.felix.scr-*) start="@1:start" ;;
    org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start="@2:start" ;;
    org.eclipse.core.runtime-*) start="@start" ;;
    *) start="" ;;
  esac
  bundles="$bundles${bundles:+,}reference\\:file\\:$jar$start"
done
cat > "$configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=$application
INI
exec java -Dosgi.noShutdown=false -Dosgi.framework.activeThreadType=daemon "$@" -jar "$osgi" -configuration "$configuration" -data "$workspace" -consoleLog -clean
