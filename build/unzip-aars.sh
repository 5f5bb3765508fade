#!/usr/bin/env bash
# Unzips the classes.jar of every AAR in $1 into the class output directory $2.
set -euo pipefail
mkdir -p "$2"
tmp=$(mktemp -d)
for aar in "$1"/*.aar; do
	unzip -q -o "$aar" classes.jar -d "$tmp" || continue
	unzip -q -o "$tmp/classes.jar" -d "$2"
	rm -f "$tmp/classes.jar"
done
rm -rf "$tmp"
