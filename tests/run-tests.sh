#!/bin/bash
# Runs the runtime tests: a copy of the product plus this bundle, a fresh user home, application com.zentetor.tests.app.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
RT=$HERE/target/runtime
rm -rf "$RT" "$HERE/target/home"; mkdir -p "$HERE/target/home"
cp -r "$HERE/../product/target/product" "$RT"
cp "$HERE/target/com.zentetor.tests-1.0.0.jar" "$RT/plugins/com.zentetor.tests.jar"
sed -i -e 's/^ org.eclipse.core.runtime.jar@4:start,\\$/&\n com.zentetor.tests.jar,\\/' \
  -e 's/^eclipse.application=.*/eclipse.application=com.zentetor.tests.app/' "$RT/configuration/config.ini"
JAVA_OPTS="-Duser.home=$HERE/target/home -Dzentetor.tests.data=$HERE/data $TEST_OPTS" \
  "$RT/run.sh" -data "$HERE/target/home/workspace" -nosplash
