-- Stand-in for the app's XMPP server (the maker's own server was a different one): Debian's
-- prosody on 127.0.0.1:5222, serving the domain the code uses, chat.example (the service name
-- XmppPropetity falls back to; the app connects to CommonHttpURL.XMPP_SERVER_IP,
-- www.service-host.example, which stubs/hosts maps to 127.0.0.1).
-- Run it with stubs/prosody/run.sh start|stop. run.sh starts prosody inside its run folder
-- (stubs/run/prosody/), so the relative data_path below and the pid file land there.

-- run.sh passes the folder stubs/prosody/modules in PROSODY_MODULES.
plugin_paths = { ENV_PROSODY_MODULES }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"ping";
	"register";
	-- jabber:iq:time, from which the client takes the difference between its clock and the server's
	"time";
	-- modules/mod_plain_stream_error.lua: stream errors without <text/>, which Smack 3.2.1 misreads
	"plain_stream_error";
}
modules_disabled = { "s2s"; "tls" }

-- Accounts (<userid>_1_dd users, <mid>_2_dd merchants) are made in band.
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"

data_path = "data"
pidfile = "prosody.pid"
log = { { levels = { min = "info" }; to = "console" } }
-- No TLS here; this only keeps prosody from looking for a certs folder beside this file.
certificates = "/etc/prosody/certs"

VirtualHost "chat.example"
