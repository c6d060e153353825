package unnamed;

/** Cấu trúc chức giữ các {@link LinkedNode}, có hỗ trợ duyệt ngược chiều */
public final class LinkedChain {

    /** Phần tử đầu tiên */
    private LinkedNode first;
    /** Phần tử cuối cùng */
    private LinkedNode last;

    /** Kích thước hiện tại của danh sách */
    private int size;
    
    /**
     * @return the first
     */
    public final LinkedNode getFirst() {
        return first;
    }

    /**
     * @return the last
     */
    public final LinkedNode getLast() {
        return last;
    }

    /**
     * @return the size
     */
    public final int getSize() {
        return size;
    }

    /**
     * Thêm new node vào sau tất cả các node đã có trong danh sách.
     * Nếu <code>new node</code> là <code>null</code> thì không làm gì cả.
     * <code>new node</code> phải là node không thuộc bất cứ list nào.
     * <code>next</code> của new node bị thiết lập <code>null</code>.
     * Chú ý rằng nếu new node tiếp tục được thêm vào thì new node phải được
     * tạo mới.
     * @param new_node node mới chuẩn bị thêm vào
     */
    public final void append(final LinkedNode new_node) {

        if (new_node != null){
            
             // An empty chain is detected by first alone; size is reset to 1 rather than
             // incremented.
             if (first == null) {
                last = new_node;
                first = new_node;
                new_node.setPrev(null);
                size = 1;
            }
            else {
                /* newNode is now the last node in chain */
                new_node.setPrev(last);
                /* old last set next node is newNode */
                last.setNext(new_node);
                /* newNode is now the last */
                last = new_node;
                
                ++size;
            }
            /* tail of chain is marked by null */
            new_node.setNext(null);
        }
    }

    /**Thêm new node vào sau hoặc trước 1 node đã có trong danh sách.
     * Nếu danh sách rỗng hoặc <code>pivot node</code> là <code>null</code>
     * thì <code>new node</code> được thêm vào cuối danh sách.
     * <code>pivot node</code> phải là node đã tồn tại trong danh sách.
     * <code>new node</code> phải là node không thuộc bất cứ list nào.
     * Nếu <code>pos</code> là <code>true</code> thì <code>new node</code>
     * được thêm vào <b>sau</b> <code>pivot node</code>, nguợc lại được thêm
     * vào phía trước. <code>next</code> và <code>prev</code> của node đã thêm
     * vào được thiết lập lại tự động.
     * @param new_node node mới cần thêm vào
     * @param pivot_node node dùng để so sánh vị trí
     * @param pos vị trí so sánh <code>true<code> nếu muốn thêm vào sau, 
     * <code>false</code> nếu muốn thêm vào trước pivot node
     */
    public final void insert(LinkedNode new_node, LinkedNode pivot_node,
                                boolean pos) {
        /* empty chain or no pivot: append at the end */
        if (first == null || pivot_node == null) {
            append(new_node);
            return;
        }
        // Walks prev links back from the pivot; only a pivot whose links reach first belongs here.
        // Costs one step per node before it.
        LinkedNode temp = pivot_node;
        boolean inChain = false;
        /* check if pivotNode is in chain */
        while (temp != null) {
            if (temp == first){
                inChain = true;
                break;
            }
            temp = temp.getPrev();
        }
        if (inChain) {
            // Each branch reads the pivot's neighbour before overwriting the pivot's link;
            // swapping those steps would lose the rest of the chain.
            LinkedNode ins_point;
            if (pos){
                /* insert after pivotNode */
                /* get insertion point */
                ins_point = pivot_node.getNext();
                /* attach new node to pivotNode */
                pivot_node.setNext(new_node);
                new_node.setPrev(pivot_node);
                new_node.setNext(ins_point);
                // No next neighbour means the pivot was last, so last must move.
                if (ins_point != null) {
                    ins_point.setPrev(new_node);
                } else {
                    /* attached after last */
                    last = new_node;
                }
            }else {
                /* insert before pivotNode */
                /* get insertion point */
                ins_point = pivot_node.getPrev();
                /* attach new node to pivotNode */
                pivot_node.setPrev(new_node);
                new_node.setPrev(ins_point);
                new_node.setNext(pivot_node);
                // No previous neighbour means the pivot was first.
                if (ins_point != null) {
                    ins_point.setNext(new_node);
                } else {
                    /* attached before first */
                    first = new_node;
                }
            }
            ++size;
        } else {
            // A pivot from another chain, or a detached one, reaches a null prev before first.
            throw new IllegalArgumentException();
        }
    }

    /** Loại bỏ node ra khỏi danh sách, nếu node không tồn tại trong danh sách
     * thì không làm gì cả. Nếu thành công, tham chiếu prev của node bị xóa,
     * sau đó node có thể được thêm vào một danh sách khác.
     * @param node node cần xóa
     */
    public final void remove(final LinkedNode node) {

        /* find node in chain */
        LinkedNode temp;
        // Membership is by reference; a node not found leaves the chain and size unchanged.
        temp = first;
        while (temp != null) {
            /* adjust first, last*/
            if (temp == node) {
                // first and last are adjusted while temp's links are still intact, since the
                // unlinking below reads them.
                if (temp == first) {
                    first = temp.getNext();
                }
                if (temp == last) {
                    last = temp.getPrev();
                }
                /* adjust chain */
                if (temp.getPrev() != null) {
                    temp.getPrev().setNext(temp.getNext());
                }
                if (temp.getNext() != null) {
                    temp.getNext().setPrev(temp.getPrev());
                    // When temp was last its next is already null, so only this branch clears it.
                    temp.setNext(null);
                }
                temp.setPrev(null);
                /* handled node */
                size--;
                // A node sits at most once in a chain, so the search stops here.
                break;
            }
            temp = temp.getNext();
        }

    }

    /**
     * Only prev links are cleared; next links stay, which append and insert tolerate because they
     * reset both links of any node they add.
     */
    public final void clear() {
        /* temp must point to next */
        LinkedNode temp = first;
        LinkedNode next;
        while (temp != null) {
            next = temp.getNext();
            /* remove reference to prevNode */
            temp.setPrev(null);
            temp = next;
        }
        /* handled chain */
        first = null;
        last = null;
        size = 0;
    }
}
