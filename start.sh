#!/bin/sh
# Starts the probe agent (com.pt.client.gui.ClientConsole) from the install root; JAVA_OPTS is passed to java.
cd "$(dirname "$0")"
mkdir -p log
exec java $JAVA_OPTS -cp "lib/*" com.pt.client.gui.ClientConsole "$@"
