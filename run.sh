#!/bin/sh
# Starts Equinox with the built bundles (target/plugins, from 'mvn package') and runs
# the application com.belretec.example.packages with the given arguments:
#   WIND_HOME=stubs/windhome ./run.sh -data WORKSPACE [OPTIONS]
# The exit code is the application's. PLUGINS and APPLICATION choose other bundles
# and another application (the tests use them).
here=$(cd "$(dirname "$0")" && pwd)
plugins=$(cd "${PLUGINS:-$here/target/plugins}" && pwd) || exit 2
config=$(mktemp -d) || exit 2
trap 'rm -rf "$config"' EXIT

bundles=
for jar in "$plugins"/*.jar; do
	name=$(basename "$jar")
	case "$name" in
		org.eclipse.osgi-[0-9]*) framework=$jar; continue ;;
		org.eclipse.equinox.launcher-*) launcher=$jar; continue ;;
		org.apache.felix.scr-*) name=$name@2:start ;;
		org.eclipse.core.runtime-*) name=$name@start ;;
	esac
	bundles=${bundles:+$bundles,}$name
done
cat > "$config/config.ini" <<END
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
END

java -Dosgi.framework="file:$framework" -jar "$launcher" -install "$plugins" -configuration "$config" \
	-application "${APPLICATION:-com.belretec.example.packages}" "$@"
