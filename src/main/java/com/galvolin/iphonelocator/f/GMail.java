package com.galvolin.iphonelocator.f;

import java.util.List;

/** (Skeleton: written in full by its issue.) */
public class GMail {
	public GMail(String from, String password, List<String> to, String subject, String body) {
	}

	public void createMessage() {
	}

	public void send() throws Exception {
	}
}
