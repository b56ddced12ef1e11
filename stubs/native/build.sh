#!/bin/bash
# Builds each JNI stand-in in this folder into OUT/<Name>.dll: an ELF shared library under the file name that
# the Java side hands to System.load.
set -e
OUT=${1:?usage: build.sh OUTDIR}
HERE=$(cd "$(dirname "$0")" && pwd)
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
for c in "$HERE"/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -O2 -Wall -I"$JH/include" -I"$JH/include/linux" -o "$OUT/$(basename "$c" .c).dll" "$c" -lpthread -lm
done
