// Stand-in for the app maker's server (HTTP API at mobile.travelapp.example:8081/guide/1.2/ and the
// chat server): its back office for accounts, which the app never calls: the start/finish reports
// the app sent, and the platform's review of a guide's ID card and car (admin/qualify).
package standin;

import java.util.ArrayList;
import java.util.List;

final class Account implements Api.Area {
	private final Store store;

	Account(Store store, Api api) {
		this.store = store;
	}

	@Override
	public Object dispatch(String path, Form f) {
		switch (path) {
		case "admin/appReports": return appReports(f);
		case "admin/qualify": return qualify(f);
		default: return null;
		}
	}

	/** The app's reports (common/appStarted, common/appFinished) for the user: "started" / "finished". */
	private Object appReports(Form f) {
		String tag = " userId=" + user(f).userId + " ";
		List<String> reports = new ArrayList<String>();
		for (String r : store.appReports) {
			if (r.contains(tag)) {
				reports.add(r.contains(" started ") ? "started" : "finished");
			}
		}
		return Json.obj("reports", reports);
	}

	/** The review's result (user/getMyGuideInfo's idQualified, carQualified): 1 = passed, 0 = not. */
	private Object qualify(Form f) {
		Store.User u = user(f);
		String id = Api.need(f, "idQualified");
		String car = Api.need(f, "carQualified");
		if (!id.matches("[01]") || !car.matches("[01]")) {
			throw new Api.Msg("认证结果只能是0或1");
		}
		u.idQualified = Integer.parseInt(id);
		u.carQualified = Integer.parseInt(car);
		return Api.ack();
	}

	private Store.User user(Form f) {
		Store.User u = store.users.get(Api.need(f, "userId"));
		if (u == null) {
			throw new Api.Msg("用户不存在");
		}
		return u;
	}
}
