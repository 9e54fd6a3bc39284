#!/bin/bash
# Unpacks the AARs that Maven resolved, puts their classes on the class path and runs Debian's
# aapt, which makes R for the app and for each library package, and the resource APK that
# Robolectric reads.
set -euo pipefail
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
CLASSES_DIR=$BUILD_DIR/classes
TEST_CLASSES_DIR=$BUILD_DIR/test-classes
GEN_DIR=$BUILD_DIR/generated-sources/aapt
mkdir -p "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$GEN_DIR"

unpack() { # archive dir
    mkdir -p "$2"
    if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
    else (cd "$2" && "$JAVA_HOME/bin/jar" xf "$1"); fi
}

# unpacks each AAR of a ':'-separated list into $2/<name> and its jars into the classes dir $3
res_args=()
packages=()
add_aars() { # list-file aar-root classes-dir skip-list
    local list aar name dir jar
    list=$(tr ':' '\n' < "$1")
    for aar in $list; do
        [ -n "${4:-}" ] && grep -qxF "$aar" <(tr ':' '\n' < "$4") && continue
        name=$(basename "$aar" .aar)
        dir=$2/$name
        [ -d "$dir" ] || unpack "$aar" "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unpack "$jar" "$3"
        done
        rm -rf "$3/META-INF"
        if [ "$2" = "$BUILD_DIR/aar" ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
}
add_aars "$BUILD_DIR/runtime-aars.txt" "$BUILD_DIR/aar" "$CLASSES_DIR"
add_aars "$BUILD_DIR/test-aars.txt" "$BUILD_DIR/aar-test" "$TEST_CLASSES_DIR" "$BUILD_DIR/runtime-aars.txt"

extra=$(IFS=:; echo "${packages[*]}")
cmd=("$AAPT" package -f -m --auto-add-overlay
    -M "$BASEDIR/src/main/AndroidManifest.xml"
    -I "$FRAMEWORK_RES"
    -S "$BASEDIR/src/main/res" "${res_args[@]}"
    -A "$BASEDIR/src/main/assets"
    --extra-packages "$extra"
    -J "$GEN_DIR"
    --output-text-symbols "$BUILD_DIR"
    -F "$RESOURCE_APK")
echo "${cmd[*]}" > "$BUILD_DIR/aapt-command.txt"
"${cmd[@]}"
