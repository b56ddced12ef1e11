#!/bin/bash
# Completes the product folder after Maven has copied the bundles: config.ini listing every bundle, run.sh,
# the native stand-ins (dlls/) and the page resources (resource/).
set -e
P=${1:?usage: assemble.sh PRODUCT_DIR SWT_FRAGMENT}; SWT=$2
HERE=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$P/configuration" "$P/dlls"
rm -rf "$P"/configuration/org.eclipse.* "$P/resource"
cp "$HERE"/../stubs/target/dlls/*.dll "$P/dlls/" 2>/dev/null || true
[ -d "$HERE/resource" ] && cp -r "$HERE/resource" "$P/"
{
  echo "osgi.bundles=\\"
  echo " org.apache.felix.scr.jar@2:start,\\"
  echo " org.eclipse.equinox.common.jar@2:start,\\"
  echo " org.eclipse.equinox.event.jar@2:start,\\"
  echo " org.eclipse.core.runtime.jar@4:start,\\"
  for j in $(cd "$P/plugins" && ls *.jar | sort); do
    case $j in org.eclipse.osgi.jar|org.apache.felix.scr.jar|org.eclipse.equinox.common.jar|org.eclipse.equinox.event.jar|org.eclipse.core.runtime.jar|$SWT.jar) ;;
      *) echo " $j,\\" ;; esac
  done
  echo " $SWT.jar"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=com.zentetor.ui.rcp.application.application"
  echo "eclipse.product=com.zentetor.ui.rcp.application.product"
  echo "osgi.instance.area.default=@user.home/zentetor/workspace"
} > "$P/configuration/config.ini"
cat > "$P/run.sh" <<'RUN'
#!/bin/bash
# Starts the program; extra arguments go to Equinox (e.g. -application ID, -clean).
HERE=$(cd "$(dirname "$0")" && pwd)
# Exit code 23 asks for a restart (the workbench restarts after a change to the logged-in user).
while :; do
  java $JAVA_OPTS -Dosgi.framework="file:$HERE/plugins/org.eclipse.osgi.jar" \
    -jar "$HERE/launcher.jar" -install "$HERE" -configuration "$HERE/configuration" -consoleLog "$@"
  rc=$?; [ $rc -eq 23 ] || exit $rc
done
RUN
chmod +x "$P/run.sh"
