-- Part of the stand-in XMPP server (stubs/prosody): sends each <stream:error> with its condition
-- alone, without prosody's <text/>, as the maker's server did.
-- The client's Smack 3.2.1 names a stream error after the last child of <stream:error>, so with a
-- <text/> after the condition a login elsewhere reads as "text" instead of "conflict": the client
-- would neither show its conflict dialog nor stop reconnecting (and each reconnect would throw the
-- other login out again).
module:hook("pre-session-close", function(event)
	local reason = event.reason;
	if type(reason) == "table" and type(reason.condition) == "string" and not reason.extra then
		event.reason = reason.condition;
	end
end);
