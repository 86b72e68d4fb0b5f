package unnamed;

/**
 * A purchase record of one album. The chapter list reads the same fields under its own names:
 * track id (book), title (user), price (discount), currency (product id), description (order id)
 * and count (option).
 */
public class PurchaseInfo {

    public String userId, bookId, purchaseToken, orderId;
    public Integer status, discountPercent, quantity, option;

    public PurchaseInfo(String userId, String bookId, Integer status, String purchaseToken, String orderId,
                        Integer discountPercent, Integer quantity, Integer option) {
        this.userId = userId;
        this.bookId = bookId;
        this.status = status;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.discountPercent = discountPercent;
        this.quantity = quantity;
        this.option = option;
    }

    public String getUserId() { return userId; }
    public String getTitle() { return userId; }
    public String getBookId() { return bookId; }
    public String getTrackId() { return bookId; }
    public Integer getStatus() { return status; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getCurrency() { return purchaseToken; }
    public String getOrderId() { return orderId; }
    public String getDescription() { return orderId; }
    public Integer getDiscountPercent() { return discountPercent; }
    public Integer getPrice() { return discountPercent; }
    public Integer getQuantity() { return quantity; }
    public Integer getCount() { return option; }
}
