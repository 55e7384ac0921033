#!/usr/bin/env bash
# Starts the program: builds the Equinox configuration from what `mvn package` left in target/
# and runs the application co.in.dorvilia.data.downloader.bse.application through the equinox
# launcher. Extra arguments (such as -data <workspace>) are passed on. It needs a display.
# The settings file and the downloads (C:\bhavyait\...) land in the working directory.
set -euo pipefail
target=$(cd "$(dirname "$0")" && pwd)/target
conf=$target/configuration
mkdir -p "$conf"
bundles=
for jar in "$target"/plugins/*.jar "$target"/co.in.dorvilia.data.downloader.bse-*.jar; do
	case $(basename "$jar") in
		org.eclipse.osgi-*) framework=$jar; continue ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
		org.eclipse.core.runtime-*) start=@start ;;
		*) start= ;;
	esac
	bundles=$bundles${bundles:+,}reference:file:$jar$start
done
cat > "$conf/config.ini" <<CONFIG
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=co.in.dorvilia.data.downloader.bse.application
CONFIG
exec java -Dosgi.framework="file:$framework" -jar "$target"/org.eclipse.equinox.launcher-*.jar \
	-install "$target" -configuration "file:$conf/" -clean -consoleLog "$@"
