#!/usr/bin/env bash
# Runs from pom.xml (generate-sources), after the AARs are copied into target/aar: unpacks
# them, puts their classes into target/classes, makes R for the app and for every AAR with
# resources, packs target/resources.ap_ and tells Robolectric where the manifest and that are.
set -e
shopt -s nullglob
mkdir -p target/aars target/classes target/gen target/test-classes/com/android/tools
for aar in target/aar/*.aar; do
    unzip -qo "$aar" -d "target/aars/$(basename "$aar" .aar)"
done
for jar in target/aars/*/classes.jar target/aars/*/libs/*.jar; do
    unzip -qo "$jar" -d target/classes
done
res="" pkgs=""
for aar in target/aars/*/; do
    [ -d "$aar/res" ] || continue
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    # androidx core and coordinatorlayout repeat the support 28.0.0 resources, which aapt refuses.
    case "$aar" in */androidx.*) ;; *) res="$res -S $aar/res" ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/gen -F target/resources.ap_
# aapt writes a Manifest class for the custom permission; the app keeps its own Manifest.java.
find target/gen -name Manifest.java -delete
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.melnevex.photoeditor\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
