#!/bin/sh
# Builds the JNI library for this machine and puts it, with the system's libexiv2 (the real file
# behind its symlink), into the folder that the jar packs. Called by Maven: build.sh JAVA_HOME OUT
set -e
jdk="$1"
out="$2"
here=$(dirname "$0")
mkdir -p "$out"
g++ -std=c++11 -O2 -shared -fPIC -Wno-deprecated-declarations \
    -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libjni.so" "$here/exiv2jni.cpp" -lexiv2
cp "$(readlink -f "$(g++ -print-file-name=libexiv2.so)")" "$out/libexiv2.so"
