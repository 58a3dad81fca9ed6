@echo off
rem Started by the window (ClientUserUI) when the agent is updating; the window exits 10 s later so
rem its jars in lib can be replaced. Once the update is in place (the updater waits 30 s), open it again.
cd /d "%~dp0"
ping -n 61 127.0.0.1 >nul
start "" javaw -cp "lib\*" com.pt.client.gui.ClientUserUI
