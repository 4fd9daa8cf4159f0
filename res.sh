# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes on the class paths, makes R and the resource apk with aapt, writes
# Robolectric's test_config.properties, the test JVM's hosts file and the auth stand-in's certificate.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res -S stubs/res)
for aar in $(find "$T/aars" -name '*.aar' | sort); do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  out=$T/classes
  case $aar in */aars/androidx/*) out=$T/test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors "${res[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:cn.pedant.SweetAlert:com.pnikosis.materialishprogress \
  -M src/main/AndroidManifest.xml -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/resources.ap_" -J "$T/generated-sources/r"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ixbevo.polymathapp
EOF
# A copy that a test can empty to take the auth hosts off the network.
cp stubs/hosts "$T/hosts"
# The auth stand-in's self-signed certificate, for both host names, and a trust store holding it.
if [ ! -f "$T/auth.p12" ]; then
  keytool -genkeypair -alias auth -keyalg RSA -keysize 2048 -validity 3650 -dname CN=auth.quizserver.example \
    -ext san=dns:auth.quizserver.example,dns:auth.ixbevo.example \
    -keystore "$T/auth.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias auth -keystore "$T/auth.p12" -storepass changeit -file "$T/auth.cer"
  keytool -importcert -noprompt -alias auth -file "$T/auth.cer" -keystore "$T/auth-trust.p12" -storetype PKCS12 -storepass changeit
fi
