@echo off
rem Starts the probe agent (com.pt.client.gui.ClientConsole) from the install root.
cd /d "%~dp0"
if not exist log mkdir log
java -cp "lib\*" com.pt.client.gui.ClientConsole %*
