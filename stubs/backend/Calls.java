// Part of the replacement backend: registers every call the app makes, one class per part of the app.
package backend;

class Calls {
	static void register(Backend b) {
		HomeCalls.register(b);
		ShopCalls.register(b);
		CouponCalls.register(b);
		AddressCalls.register(b);
		UserCalls.register(b);
		GoodsCalls.register(b);
		MeCalls.register(b);
		OrderCalls.register(b);
		CommentCalls.register(b);
		InfoCalls.register(b);
		CartCalls.register(b);
		PayCalls.register(b);
	}
}
