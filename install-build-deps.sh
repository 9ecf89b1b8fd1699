#!/bin/sh
# One-time machine setup for `mvn -B test` (Debian/Ubuntu, as root or with sudo):
# aapt generates R.java and the resource apk; framework-res.apk is its -I (android.jar stand-in);
# unzip unpacks the AARs; gcc builds the native stand-ins under stubs/native.
set -e
SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
$SUDO apt-get update
$SUDO env DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res unzip gcc
