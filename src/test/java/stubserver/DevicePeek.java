package stubserver;

/** For tests: what the server replacement has stored for a device position (e.g. its Conclusion). */
public final class DevicePeek {
	private DevicePeek() {
	}

	public static String position(StubServer s, String positionGuid, String field) {
		synchronized (s.data) {
			for (Rec p : s.data.deep("Devices", "SecurityDevicePosition"))
				if (p.is("Guid", positionGuid)) return p.get(field);
		}
		return null;
	}
}
