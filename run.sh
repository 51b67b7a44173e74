#!/usr/bin/env bash
# Starts SPF (built by `mvn package`) under Equinox with Debian's Eclipse platform bundles.
# --test instead runs the in-program tests (spf/src/test) with a fresh, empty user.home.
set -e
cd "$(dirname "$0")"
app=com.solrovex.spf.application
bundles="spf/target/com.solrovex.spf.jar"
if [ "$1" = "--test" ]; then
	app=com.solrovex.spf.tests
	bundles="$bundles spf/target/test-classes"
	set -- "-Duser.home=$(mktemp -d)"
fi
B=""
for j in /usr/lib/eclipse/plugins/*.jar /usr/share/java/{org.eclipse.swt,org.apache.felix.scr,atinject-jsr330-api,geronimo-annotation-1.3-spec,batik-css,batik-util,batik-i18n,batik-gui-util,xml-apis-ext,commons-jxpath,icu4j,jna,jna-platform}.jar spf/target/platform/*.jar $bundles; do
	case $(basename "$j") in
		org.eclipse.osgi_*|org.eclipse.osgi.services_*|org.eclipse.equinox.launcher_*) continue ;;
		org.apache.felix.scr.jar|org.eclipse.core.runtime_*|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) start=@start ;;
		*) start= ;;
	esac
	B="$B,reference:file:$(realpath "$j")$start"
done
exec java "$@" -Dosgi.bundles="${B#,}" -jar /usr/share/java/equinox-launcher.jar -install /usr/lib/eclipse \
	-configuration "$(mktemp -d)" -data @user.home/spf-data -clean -clearPersistedState -consoleLog -application $app
