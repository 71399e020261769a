/*
 * Declares the JAX-RS contract for listing invoices and downloading them as files under /invoice.
 * The list is JSON, as set on the interface, while each download overrides that with its own PDF
 * or XLSX media type and returns the raw file bytes. Issued invoices are addressed by an invoice
 * key. Future specifications are addressed either by an invoice place key or by the fixed
 * noinvoiceplace path.
 */
package se.valtatix.api.internal.resource;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import se.valtatix.api.internal.dto.InvoiceDTO;
import se.valtatix.api.internal.entity.InvoiceEntityKey;
import se.valtatix.api.internal.entity.InvoicePlaceEntityKey;

@Produces("application/json;charset=utf-8")
@Path("/invoice")
public interface InvoiceResource {
    
    @GET
    List<InvoiceDTO> getInvoices();
    
    @GET
    @Produces("application/pdf")
    @Path("/{invoiceEntityKey}/file/pdf")
    byte[] getInvoicePdf(@PathParam("invoiceEntityKey") InvoiceEntityKey invoiceKey);
    
    @GET
    @Produces("application/pdf")
    @Path("/{invoiceEntityKey}/file/pdf/spec")
    byte[] getInvoicePdfSpec(@PathParam("invoiceEntityKey") InvoiceEntityKey invoiceKey);
    
    @GET
    @Produces("application/pdf")
    @Path("/{invoicePlaceEntityKey}/file/pdf/spec/future")
    byte[] getFutureInvoicePdfSpec(@PathParam("invoicePlaceEntityKey") InvoicePlaceEntityKey invoicePlaceKey);
    
    /**
     * The leading /file keeps this path apart from the keyed future path:
     * /file/pdf/spec/future/noinvoiceplace cannot match
     * /{invoicePlaceEntityKey}/file/pdf/spec/future, because its second segment is pdf, not file.
     */
    @GET
    @Produces("application/pdf")
    @Path("/file/pdf/spec/future/noinvoiceplace")
    byte[] getFutureInvoicePdfSpecWithoutInvoicePlace();
    
    @GET
    @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    @Path("/{invoiceEntityKey}/file/xlsx/spec")
    byte[] getInvoiceXlsxSpec(@PathParam("invoiceEntityKey") InvoiceEntityKey invoiceKey);

    @GET
    @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    @Path("/{invoicePlaceEntityKey}/file/xlsx/spec/future")
    byte[] getFutureInvoiceXlsxSpec(@PathParam("invoicePlaceEntityKey") InvoicePlaceEntityKey invoicePlaceKey);

    @GET
    @Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    @Path("/file/xlsx/spec/future/noinvoiceplace")
    byte[] getFutureInvoiceXlsxSpecWithoutInvoicePlace();
}
