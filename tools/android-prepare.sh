#!/usr/bin/env bash
# Unpacks the support-library AARs onto the class path and runs Debian's aapt to make R and
# target/resources.ap_, then writes the test_config.properties through which Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-aar-classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
res_args=()
packages=com.galsalia.SDK

unpack() { # aar, classes dir
	local name dir
	name=$(basename "$1" .aar)
	dir=$T/aar-res/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -qo "$1" -d "$dir"
		# an empty classes.jar (the support-v4 umbrella) makes unzip exit 11
		if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
	fi
}
for aar in $T/aars/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars-test/*.aar; do
	[ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" $T/test-aar-classes
done

aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I $FRAMEWORK -F $T/resources.ap_ --auto-add-overlay --extra-packages "$packages" -A src/main/assets

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=tv.galsalia.saonian
PROPS
