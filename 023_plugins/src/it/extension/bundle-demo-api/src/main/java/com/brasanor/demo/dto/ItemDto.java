/*
 * Demo DTO that carries @Label metadata on the class and on name (order 2), with default values
 * set on several fields and a nested Sku type.
 */
package com.brasanor.demo.dto;

@Label("item")
public class ItemDto {
    private Long id;
    @Label(value = "名称", order = 2)
    private String name = "item";
    private Sku sku;
    private java.math.BigDecimal price = new java.math.BigDecimal("0.1");
    private java.util.concurrent.TimeUnit unit = java.util.concurrent.TimeUnit.SECONDS;
    private String[] tags = {"a", "b"};

    /**
     * Static factory that returns an instance with the field defaults applied.
     */
    public static ItemDto newInstance() {
        return new ItemDto();
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    /**
     * Returns this so calls can be chained, unlike the other setters.
     */
    public ItemDto setName(String name) { this.name = name; return this; }
    public Sku getSku() { return sku; }
    public void setSku(Sku sku) { this.sku = sku; }

    public static class Sku {
        private String code;

        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
    }
}
