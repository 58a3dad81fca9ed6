#!/bin/sh
# Starts the status window (com.pt.client.gui.ClientUserUI) from the install root; needs a display.
cd "$(dirname "$0")"
exec java -cp "lib/*" com.pt.client.gui.ClientUserUI "$@"
