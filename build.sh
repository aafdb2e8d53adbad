#!/usr/bin/env bash
# Run by Maven before compiling (pom.xml): unzips the classes of the support library's aars into
# target/classes (those of Robolectric's androidx.test aars into target/androidx-test), makes R and
# the resource apk with Debian's aapt, tells Robolectric where they are, and makes the self-signed
# certificate of the stand-in portal (stubs/CampusServers.java) with its trust store.
set -e
cd target
res=() packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    case $aar in aar/androidx.test*) classes=androidx-test ;; *) classes=classes ;; esac
    unzip -qo "$dir/classes.jar" -d $classes
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=($(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2))
    fi
done
mkdir -p assets generated-sources/r test-classes/com/android/tools
cp /usr/share/fonts-font-awesome/fonts/fontawesome-webfont.ttf assets/
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -A assets \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(cd ../src/main && pwd)/AndroidManifest.xml
android_merged_assets=$PWD/assets
android_custom_package=zenroto.org.campuslife
END
rm -f portal.p12 portal.cer trust.p12
keytool -genkeypair -alias portal -keyalg RSA -dname CN=portal.example -ext SAN=dns:portal.example \
    -validity 3650 -keystore portal.p12 -storepass changeit
keytool -exportcert -alias portal -keystore portal.p12 -storepass changeit -file portal.cer
keytool -importcert -noprompt -alias portal -file portal.cer -keystore trust.p12 -storepass changeit
