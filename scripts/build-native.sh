#!/usr/bin/env bash
# Builds the stand-in native library of stubs/jni for this machine into <target>/native.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    stubs/jni/ArmArchNewEncrypt.c -o "$target/native/libArmArchNewEncrypt.so"
