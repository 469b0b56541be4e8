-- The chat (XMPP) server of the customer-service chat, for tests and the start on this machine:
-- host "localhost", clients on localhost:15222 (res/values/config.xml XMPP_SERVER_PORT), no TLS,
-- plain passwords over the local socket. Accounts are registered by start.sh. State lives in
-- /tmp/ule-prosody.
run_as_root = true
data_path = "/tmp/ule-prosody"
pidfile = "/tmp/ule-prosody/prosody.pid"
certificates = "/tmp/ule-prosody"
plugin_paths = {}
modules_enabled = { "disco"; "roster"; "saslauth"; "presence"; "message"; "iq"; "offline"; "ping"; "posix" }
modules_disabled = { "s2s"; "tls" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
s2s_ports = {}
http_ports = {}
https_ports = {}
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = false
authentication = "internal_hashed"
storage = "internal"
log = { info = "/tmp/ule-prosody/prosody.log" }

VirtualHost "localhost"
