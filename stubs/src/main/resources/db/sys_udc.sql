-- Stand-in for the maker's system module: the UDC rows that SysUdcServiceImpl serves.
create table if not exists sys_udc (
    domain_code varchar(64) not null,
    udc_code varchar(64) not null,
    udc_val varchar(64) not null,
    val_desc varchar(255),
    parent_udc_val varchar(64),
    primary key (domain_code, udc_code, udc_val)
);
