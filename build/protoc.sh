#!/usr/bin/env bash
# Compiles src/main/proto/*.proto into the build's generated sources.
set -e
T=${1:-$PWD/target}
mkdir -p $T/generated-sources/proto
ls src/main/proto/*.proto >/dev/null 2>&1 || exit 0
protoc -Isrc/main/proto --java_out=$T/generated-sources/proto src/main/proto/*.proto
