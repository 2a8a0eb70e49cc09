package stubserver;

/** For tests: what the server replacement holds, read or set directly. */
public final class ServerState {
	private ServerState() {
	}

	/**
	 * Field of the first position with that Guid, or null when no position matches.
	 */
	public static String position(StubServer s, String positionGuid, String field) {
		synchronized (s.data) {
			for (Rec p : s.data.deep("Devices", "SecurityDevicePosition"))
				if (p.is("Guid", positionGuid)) return p.get(field);
		}
		return null;
	}

	/** The app version that the update check answers with. */
	public static void setAppVersion(StubServer s, String code) {
		synchronized (s.data) {
			s.data.section("AppVersion").set("code", code);
		}
	}
}
